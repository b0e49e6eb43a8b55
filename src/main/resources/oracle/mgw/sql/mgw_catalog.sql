-- The gateway's own catalog (PostgreSQL): the agent reads its configuration from these tables,
-- through the plain SQL in admin/AdminMgr and AdminUtil and the SQLJ profiles of admin/sqlj.
-- Loading this file drops and recreates the tables, so a reload gives a clean catalog with only
-- the one gateway row.
-- GUIDs are 16 bytes (bytea). A link password is kept as the bytes of its text.

create schema if not exists sys;

drop table if exists sys.mgw$_gateway, sys.mgw$_links, sys.mgw$_link_options,
  sys.mgw$_foreign_queues, sys.mgw$_queue_options, sys.mgw$_subscribers,
  sys.mgw$_schedules cascade;

-- Exactly one row. agent_status: 0 not started, 3 initializing, 4 running, 5 shutting down.
-- max_memory is in MB.
create table sys.mgw$_gateway (
  gw_guid          bytea   not null,
  agent_status     integer not null default 0,
  max_connections  integer not null default 1,
  max_memory       integer not null default 64
);

-- Messaging links (attributes of SYS.MGWI_MSGLINK, with its MQ properties as flat columns).
-- link_type 1 is an MQ link; the option AQ_FOREIGN_MSGLINK makes it a link to a second database.
create table sys.mgw$_links (
  link_name           varchar(30)  primary key,
  link_type           integer      not null default 1,
  queue_manager       varchar(64),
  hostname            varchar(64),
  port                integer,
  channel             varchar(64),
  interface_type      integer,
  max_connections     integer      not null default 1,
  username            varchar(64),
  password            bytea,
  inbound_log_queue   varchar(64),
  outbound_log_queue  varchar(64),
  comment             varchar(4000),
  guid                bytea        not null unique
);

-- Options of a link (SYS.MGW_PROPERTIES): one row per name/value pair.
create table sys.mgw$_link_options (
  link_name  varchar(30)   not null references sys.mgw$_links on delete cascade,
  name       varchar(500)  not null,
  value      varchar(4000),
  primary key (link_name, name)
);

-- Foreign queues registered on a link. domain: 1 queue, 2 topic.
create table sys.mgw$_foreign_queues (
  name            varchar(30)   not null,
  link_name       varchar(30)   not null references sys.mgw$_links on delete cascade,
  provider_queue  varchar(64),
  domain          integer,
  comment         varchar(4000),
  guid            bytea         not null unique,
  primary key (name, link_name)
);

-- Options of a foreign queue.
create table sys.mgw$_queue_options (
  queue_name  varchar(30)   not null,
  link_name   varchar(30)   not null,
  name        varchar(500)  not null,
  value       varchar(4000),
  primary key (queue_name, link_name, name),
  foreign key (queue_name, link_name) references sys.mgw$_foreign_queues on delete cascade
);

-- Subscribers (propagation jobs). prop_type: 1 outbound, 2 inbound. config_state: 1 created by
-- the user, 2 taken by the agent, 3 delete pending. The last five columns are written by the agent.
create table sys.mgw$_subscribers (
  subscriber_id    varchar(30)   primary key,
  prop_type        integer       not null,
  queue_name       varchar(200)  not null,
  destination      varchar(200)  not null,
  rule             varchar(4000),
  transformation   varchar(200),
  exception_queue  varchar(200),
  guid             bytea         not null unique,
  config_state     integer       not null default 1,
  num_fails        integer       not null default 0,
  err_time         timestamp,
  err_message      varchar(4000),
  curr_prop_msgs   integer       not null default 0,
  curr_exq_msgs    integer       not null default 0
);

-- Propagation schedules. prop_type: 1 outbound, 2 inbound. state: 0 disabled, 1 enabled.
create table sys.mgw$_schedules (
  schedule_id  varchar(30)   primary key,
  prop_type    integer       not null,
  source       varchar(200)  not null,
  destination  varchar(200)  not null,
  start_time   timestamp,
  duration     numeric,
  next_time    varchar(200),
  latency      numeric,
  state        integer       not null default 1,
  guid         bytea         not null unique
);

insert into sys.mgw$_gateway (gw_guid, agent_status, max_connections, max_memory)
  values (uuid_send(gen_random_uuid()), 0, 1, 64);
